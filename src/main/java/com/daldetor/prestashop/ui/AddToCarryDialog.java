/*
 * Dialog that asks how many units of an attraction to add to the cart and which of its admission
 * prices to use. The item comes through the constructor. onCreateView fills a spinner with the
 * item's admission prices and shows the item's name, and the spinner records the chosen position.
 * When the user finishes the quantity field, onEditorAction parses it and passes item, quantity
 * and price position to the host activity, which is cast to AddToCarryDialogListener.
 */
package com.daldetor.prestashop.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldetor.api.model.AttractionJSON;
import com.fennolin.guide.R;

public class AddToCarryDialog extends DialogFragment implements TextView.OnEditorActionListener{
    private TextView label;
    private TextView unit;
    private EditText mEditText;
    
    /**
     * Implemented by the host activity. inputSelected is the spinner position, an index into the
     * item's admission price list.
     */
    public interface AddToCarryDialogListener {
        void onFinishEditDialog(AttractionJSON item, int quantity, int inputSelected);
    }
    
    private AttractionJSON item = null;
    /**
     * Spinner position, starting at 0 to match the initial selection.
     */
    private int inputSelected;

    /**
     * Needed for the framework to re-create the fragment. That path leaves item null, and
     * onCreateView then closes the dialog, so it is only usable when built with an item.
     */
    public AddToCarryDialog(){
    	
    }

    public AddToCarryDialog(AttractionJSON i){
    	item = i;
    }
    
    /**
     * Create a new instance of AddToCarryDialog without an item.
     */
    public static AddToCarryDialog newInstance() {
    	AddToCarryDialog f = new AddToCarryDialog();
        return(f);

    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (item == null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }
        final View view = inflater.inflate(R.layout.prestashop_fragment_dialog_add_to_cart, container);
        mEditText = (EditText) view.findViewById(R.id.lbl_edit);
        getDialog().setTitle("Añadir a carrito");
        
        Spinner s = (Spinner) view.findViewById(R.id.spinner_item_prices);
		// Each entry of getAdmissionPrice becomes one spinner row, shown with its toString text.
		ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, item.getRates().getAdmissionPrice());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);
		s.setSelection(0);
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				inputSelected = arg2;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
        label  = (TextView) view.findViewById(R.id.lbl_description);
        label.setText(item .getName());
        
        unit = (TextView) view.findViewById(R.id.lbl_unit);
        unit.setText(" u.");
        
        // Requesting focus and setting a visible soft input state opens the keyboard on the
        // quantity field as soon as the dialog shows.
        mEditText.requestFocus();
        
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mEditText.setOnEditorActionListener(this);
        return view;
    }
    
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		  // IME_NULL covers the Enter key as well as the Done action.
		  if (EditorInfo.IME_ACTION_DONE == actionId || actionId == EditorInfo.IME_NULL) {
			  try{
					// Return input text back to activity through the implemented listener
				int cantidad = Integer.valueOf(mEditText.getText().toString());
				
			    AddToCarryDialogListener listener = (AddToCarryDialogListener) getActivity();
			    listener.onFinishEditDialog(item ,cantidad, inputSelected);
			    // Close the dialog and return back to the parent activity
			    dismiss();
			    handled = true;
			  }catch(Exception e){
				// A failed parse keeps the dialog open, clears the field and returns false.
				Toast.makeText(getActivity(), "Error en cantidad", Toast.LENGTH_SHORT).show();
				mEditText.setText("");  
			  }
		  }
		  return handled;
		}
}
