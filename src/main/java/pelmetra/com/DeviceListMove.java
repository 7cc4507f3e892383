/*
 * Shows the saved devices as a draggable list and writes a new order back to preferences. onCreate
 * reads the device string from shared preferences, splits it into entries, and fills three static
 * lists: display titles and addresses, each preceded by one header row, and listIndex, which holds
 * each device's original position without a header. After a drag, the adapter's setList moves
 * entries in listIndex and in the address list, and savePref rebuilds the preference string in
 * listIndex order. Because the lists are static, the adapter reads the ones filled by the latest
 * onCreate.
 */
package pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DeviceListMove extends Activity  implements TypeDefine {

    private static final String TAG="DevList";
    /**
     * Display rows: the header text at index 0, then one title per device.
     */
    private static List<String> list=null;
    /**
     * Original positions of the devices, as decimal strings, in current display order; it has no
     * header row, so its index i matches display row i+1.
     */
    private static List<String> listIndex=null;
    /**
     * Addresses aligned row for row with list, including the header at index 0, so getView can
     * read them by adapter position.
     */
    private static List<String> listIPAdd=null;
    /**
     * Header texts; any row whose text is in here is drawn with the tag layout and cannot be
     * selected.
     */
    public static List<String> groupKey=new ArrayList<String>();
    
    private DragListAdapter adapter=null;    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.device_list_move);        
        
        list = new ArrayList<String>();
        listIndex=new ArrayList<String>();
        listIPAdd=new ArrayList<String>();
        int mIndex=0;
        
        String TagStr=getString(R.string.msg_drag_and_drop);
        // The header goes into list and listIPAdd but not into listIndex, which is why later code
        // offsets one against the other by one.
        groupKey.add(TagStr);
        list.add(TagStr);
        listIPAdd.add(TagStr);
        
        SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);        
        String pref_device_list = settings.getString(PREF_DEVICE_LIST, "");
        String[] arrDevice = pref_device_list.split(DEV_LIST_SPLIT_KEY);
              
        // Starts at 1 because the saved string begins with the split key, so element 0 is what
        // precedes the first entry; savePref uses k+1 for the same reason.
        for(int i = 1; i < arrDevice.length; i++) {
            String[] arrDevDetail = arrDevice[i].split(DEV_LIST_SPLIT_BET);
            if(arrDevDetail.length >0){            	            
            	AddInList(arrDevDetail[AB_TITLE]);
            	AddInListIPAdd(arrDevDetail[AB_IP]);
            	// mIndex counts only entries that passed the check, so listIndex starts as 0, 1, 2
            	// and so on.
            	listIndex.add(""+(mIndex++));
            }
        }
        
        Log.d(TAG, "list="+list);
        
        DeviceListMoveView dragListView=(DeviceListMoveView)findViewById(R.id.drag_list);
        adapter=new DragListAdapter(this,list);        
        dragListView.setAdapter(adapter);                       

    }
    
    private void AddInListIPAdd(String newStr){
    	listIPAdd.add(newStr);    	
    }
    
    // Appends a space for each matching name so duplicate entries stay distinct
    private void AddInList(String newStr){
    	// Each match lengthens newStr, so later comparisons use the longer text: with "Cam" and
    	// "Cam " already listed, adding "Cam" matches both and ends with two spaces.
    	for(int i=0;i<list.size();i++){
    		if(list.get(i).equals(newStr))
    			newStr=newStr+" ";
    	}
    	list.add(newStr);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();                    
    }
    
    public static class DragListAdapter extends ArrayAdapter<String>{
    	public DragListAdapter(Context context,List<String> objects) {
    		super(context,0,objects);
    	}
    	
    	/**
    	 * fromInd and toInd count devices without the header: they index listIndex directly and
    	 * listIPAdd with +1, so fromInd 0 and toInd 2 move the first device's address from row 1
    	 * to row 3. The title list is not changed here. Setting DeviceList.ListReloadFlag marks
    	 * that the order changed.
    	 */
    	public void setList(Context context,int fromInd,int toInd){
    		String fromStr=listIndex.get(fromInd);
    		listIndex.remove(fromInd);
    		listIndex.add(toInd, fromStr);

    		String fromIPAdd=listIPAdd.get(fromInd+1);
    		listIPAdd.remove(fromInd+1);
    		listIPAdd.add(toInd+1, fromIPAdd);
    		
    		DeviceList.ListReloadFlag=true;
    	}
    	
    	@Override
    	public boolean isEnabled(int position) {    	    	    			    	    		    	    		
    		if(groupKey.contains(getItem(position))){
				return false;
			}else{
				return super.isEnabled(position);
			}    		
    	}
    	
    	@Override
    	public View getView(int position,View convertView,ViewGroup parent) {
    		View view=null;
    		
    		if(groupKey.contains(getItem(position))){
				view=LayoutInflater.from(getContext()).inflate(R.layout.device_list_move_item_tag,null);
			}else{
				view=LayoutInflater.from(getContext()).inflate(R.layout.device_list_move_item,null);
			}
    		
    		// Both text views are filled for header rows too; the header's address entry is the
    		// header text itself.
    		TextView textView=(TextView)view.findViewById(R.id.drag_list_item_text);    		
    		textView.setText(getItem(position));
    		TextView textView2=(TextView)view.findViewById(R.id.drag_list_item_text2);    		
    		textView2.setText(listIPAdd.get(position));
    		return view;
    	}	    	
    	
    	/**
    	 * Rereads the stored string and rebuilds it from its entries in listIndex order, each
    	 * prefixed by the split key, keeping the leading-key format onCreate expects. After
    	 * saving, the stored order equals the current order, so listIndex is reset to 0..n-1 to
    	 * keep later moves and saves consistent. An exception, such as an index past the stored
    	 * entries, is logged before the commit and leaves the preference unchanged.
    	 */
    	public void savePref(Context context){
    		try{
    			SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);        
    			String pref_device_list = settings.getString(PREF_DEVICE_LIST, "");
    			String[] arrDevice = pref_device_list.split(DEV_LIST_SPLIT_KEY);
        	
    			String tmp_pref_device_list = "";
    			List<String> listIndexTmp=new ArrayList<String>();
    			for(int i=0;i<listIndex.size();i++){
    				listIndexTmp.add(i+"");
    				int k=Integer.parseInt(listIndex.get(i));
    				tmp_pref_device_list=tmp_pref_device_list+DEV_LIST_SPLIT_KEY+arrDevice[k+1];    				
    			}

    			settings.edit().putString(PREF_DEVICE_LIST, tmp_pref_device_list).commit();

    			listIndex=listIndexTmp;
    		} catch (Exception e) {
    			Log.e(TAG, "onDestroy() e="+e.toString());
    		}
    	}
    }    

}
