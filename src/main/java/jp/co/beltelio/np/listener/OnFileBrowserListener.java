package jp.co.beltelio.np.listener;

public interface OnFileBrowserListener {
   /**
    * Receives the item's full path.
    */
   void onFileItemClick(String itemName);
   void onDirItemClick(String itemName);
}
