/*
 * Builds a fixed sequence of title and value rows describing a print order from the intent extras,
 * all read as strings, and shows them in a list through OrderNumAttibuteAdapter. Paper size and
 * color mode are parsed to ints and clamped to 0 when they are missing, non-numeric or out of
 * range. The clamped values then choose the amount description and decide which price is blanked.
 * The OK button closes the screen through CancelOnClickHandler.
 */
package jp.co.beltelio.np.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.beltelio.np.adapter.OrderNumAttibuteAdapter;
import jp.co.beltelio.np.entity.OrderNumAttributeItemInfo;
import jp.co.beltelio.np.listener.CancelOnClickHandler;

/**
 * Show the order number's attribute information dialog
 * Function is mainly for loading the order number's attribute information
 */
public class OrderNumberAttributeActivity extends NPActivity {
	private ListView listView;
	private OrderNumAttibuteAdapter ordAdapter;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.order_number_attribute);
        
    	// The list view must be found before setDisplayData attaches the adapter to it.
    	listView = ((ListView) findViewById(R.id.ordNumAttibuteList));
        
		Bundle bundle = getIntent().getExtras();
		List<OrderNumAttributeItemInfo> atrributeItemList = this.getOrderNumberAttributeIntent(bundle);
		this.setDisplayData(atrributeItemList);
		
		Button ok = ((Button)findViewById(R.id.BtnOKForOrderNumAttribute)); 
	    ok.setOnClickListener(new CancelOnClickHandler(OrderNumberAttributeActivity.this));
    }
    
	//	Set the order number's attribute information into the item list
	private List<OrderNumAttributeItemInfo> getOrderNumberAttributeIntent(Bundle bundle){
		List<OrderNumAttributeItemInfo> atrributeItemList = new ArrayList<OrderNumAttributeItemInfo>();
		
		OrderNumAttributeItemInfo nameItem = new OrderNumAttributeItemInfo();
		nameItem.setTitle(getString(R.string.filename));
		nameItem.setValue(bundle.getString("fileName"));
		atrributeItemList.add(nameItem);
		
		OrderNumAttributeItemInfo printIDItem = new OrderNumAttributeItemInfo();
		printIDItem.setTitle(getString(R.string.printReserveNumber2));
		printIDItem.setValue(bundle.getString("printID"));
		atrributeItemList.add(printIDItem);
		
		OrderNumAttributeItemInfo passwordItem = new OrderNumAttributeItemInfo();
		passwordItem.setTitle(getString(R.string.setSecreNum));
		// parseBoolean gives true only for "true" in any letter case; a missing extra or any other
		// text counts as no secret number.
		boolean isPassword = Boolean.parseBoolean(bundle.getString("setSecretNumber"));

		String passwordStringName = isPassword?getPrintVerifyNumberDisplay(1):getPrintVerifyNumberDisplay(0);

		passwordItem.setValue(passwordStringName);
		atrributeItemList.add(passwordItem);
		
		int paperSizeID = 0;
		try {
			// Integer.parseInt throws NumberFormatException for null as well as for non-numeric
			// text, so both fall back to 0.
			paperSizeID = Integer.parseInt(bundle.getString("paperSize"));
		} catch (NumberFormatException e) {
			paperSizeID = 0;
		}
	
		// Valid ids are 0 to 5; for example "7" or "-1" becomes 0.
		if (paperSizeID > 5 || paperSizeID < 0) {
			paperSizeID = 0;
		}
		
		OrderNumAttributeItemInfo paperItem = new OrderNumAttributeItemInfo();
		paperItem.setTitle(getString(R.string.paperSize));
		paperItem.setValue(getPrintSizeDisplay(paperSizeID));
		atrributeItemList.add(paperItem);
		
		OrderNumAttributeItemInfo pageNumItem = new OrderNumAttributeItemInfo();
		pageNumItem.setTitle(getString(R.string.pageNum));
		pageNumItem.setValue(bundle.getString("totalPage") + getString(R.string.pages));
		atrributeItemList.add(pageNumItem);
		
		int colorID = 0;
		try {
			colorID = Integer.parseInt(bundle.getString("colorMode"));
		} catch (NumberFormatException e) {
			colorID = 0;
		}
	
		// Valid color ids are 0 to 2; anything else becomes 0.
		if (colorID > 2 || colorID < 0) {
			colorID = 0;
		}
		
		OrderNumAttributeItemInfo colorItem = new OrderNumAttributeItemInfo();
		colorItem.setTitle(getString(R.string.colorModel));
		colorItem.setValue(getPrintColorDisplay(colorID));
		atrributeItemList.add(colorItem);
		
		OrderNumAttributeItemInfo amountItem = new OrderNumAttributeItemInfo();
		amountItem.setTitle(getString(R.string.amount));
		// Paper id 5 selects the amountDesPostcard description, and every other id, including the
		// clamped 0, selects amountDesOther.
		if(paperSizeID == 5){
			amountItem.setDescription(getString(R.string.amountDesPostcard));
		}else{
			amountItem.setDescription(getString(R.string.amountDesOther));
		}
		String priceColor = bundle.getString("priceColor");
		String priceBW = bundle.getString("priceBW");
		// Color mode 1 blanks the black-and-white price and mode 2 blanks the color price. Example
		// with priceColor "50" and priceBW "10": mode 0 gives color50yen BW10yen with no padding,
		// and mode 1 gives color 50yen BW with the padded empty string and yen.
		if (1 == colorID) {
			priceBW = " " + getString(R.string.empty) + " ";
			priceColor = " " + bundle.getString("priceColor");
		}else if (2 == colorID) {
			priceColor = " " + getString(R.string.empty) + " ";
			priceBW = " " + bundle.getString("priceBW");
		}
		amountItem.setValue(getString(R.string.color) + priceColor + getString(R.string.yen)
				+ " " + getString(R.string.BW) + priceBW + getString(R.string.yen));
		atrributeItemList.add(amountItem);
		
		OrderNumAttributeItemInfo printCountItem = new OrderNumAttributeItemInfo();
		printCountItem.setTitle(getString(R.string.printed));
		printCountItem.setValue(bundle.getString("printFinishCount") + getString(R.string.times));
		atrributeItemList.add(printCountItem);
		
		OrderNumAttributeItemInfo startItem = new OrderNumAttributeItemInfo();
		startItem.setTitle(getString(R.string.uploadDate));
		startItem.setValue(bundle.getString("uploadDate"));
		atrributeItemList.add(startItem);
		
		OrderNumAttributeItemInfo endItem = new OrderNumAttributeItemInfo();
		endItem.setTitle(getString(R.string.endDate));
		endItem.setValue(bundle.getString("endDate"));
		atrributeItemList.add(endItem);
		
		return atrributeItemList;
	}
	
	/**
	 * The adapter is attached first, filled row by row in list order, then refreshed once.
	 */
	private void setDisplayData(List<OrderNumAttributeItemInfo> atrributeItemList) {
		this.ordAdapter = new OrderNumAttibuteAdapter(this);
		this.listView.setAdapter(this.ordAdapter);
		
		for (OrderNumAttributeItemInfo ordItem : atrributeItemList) {
			this.ordAdapter.addData(ordItem);
		}
		
		this.ordAdapter.refreshData();
	}
    
	//	avoid the user clicking the button twice
	public void initButtons(boolean flg) {
		// OK is the only button here, so it is the only control switched.
		findViewById(R.id.BtnOKForOrderNumAttribute).setEnabled(flg);
	}
	
}
