package jp.co.beltelio.np.listener;

public interface OnFileBrowserListener {
   /**
    * Receives only the item name, not a full path.
    */
   void onFileItemClick(String itemName);
   void onDirItemClick(String itemName);
}
