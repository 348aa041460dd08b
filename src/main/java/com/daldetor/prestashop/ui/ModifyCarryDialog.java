/*
 * Lets the user type a new whole-number quantity for one order item and hands it back to the
 * hosting activity. The item and its list position come in through the constructor. onCreateView
 * builds the form, fills in the item name and unit, and raises the soft keyboard. onEditorAction
 * parses the text when done or enter is pressed, calls the activity's ModifyCarryDialogListener
 * and closes the dialog. On bad input it shows a short toast and clears the field.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.daldetor.prestashop.model.ItemPedido;
import com.daldetor.prestashop.utils.Utils;
import com.fennolin.guide.R;

public class ModifyCarryDialog extends DialogFragment implements OnEditorActionListener {
	private EditText mEditText;
	private TextView label;
	private TextView unit;
	private ItemPedido item;
    private int position;
    
    /**
     * Empty constructor.
     */
    public ModifyCarryDialog(){
    	// Placeholder item so onCreateView can call getName() when created without an item;
    	// position 0 is its default. Re-created by the framework, the dialog closes instead.
    	item = new ItemPedido();
    	position = 0;
    }
    
    /**
     * Constructor.
     * @param item Item to modify.
     * @param pos Position.
     */
    public ModifyCarryDialog(ItemPedido item, int pos){
    	this.item = item;
    	position = pos;
    }

    /**
     * Creates a new dialog 
     */
	public static ModifyCarryDialog newInstance() {
    	
		ModifyCarryDialog dia = new ModifyCarryDialog();
        return dia;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.prestashop_fragment_dialog_modify_cart, container);
        mEditText = (EditText) view.findViewById(R.id.lbl_edit);
        getDialog().setTitle("Modificar cantidad");
        label = (TextView) view.findViewById(R.id.lbl_description);
        label.setText(item.getName());
        unit = (TextView) view.findViewById(R.id.lbl_unit);
        unit.setText(Utils.UNIDAD);
        // Show soft keyboard automatically
        mEditText.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mEditText.setOnEditorActionListener(this);
        return view;
    }
	
	@Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
        // IME_NULL covers a hardware enter key as well as the keyboard's done action.
        if (EditorInfo.IME_ACTION_DONE == actionId || actionId == EditorInfo.IME_NULL) {
        	try{
        		// Integer.valueOf throws NumberFormatException on empty or non-integer text such
        		// as "2.5", which ends up in the catch below; "3" yields 3.
        		int cantidad = Integer.valueOf(mEditText.getText().toString());
        		// If the activity doesn't implement ModifyCarryDialogListener, this cast throws
        		// ClassCastException, and the broad catch shows the same quantity error toast.
        		ModifyCarryDialogListener activity = (ModifyCarryDialogListener) getActivity();
        		activity.onFinishEditDialog(item, cantidad, position);
        		dismiss();
        		result = true;
        	}catch(Exception e){
        		Toast.makeText(getActivity(), "Error en cantidad", Toast.LENGTH_SHORT).show();
        		mEditText.setText("");
        	}
        }
        // True only after a successful parse and callback, which marks the editor action as
        // handled.
        return result;
    }
	
	/**
	 * Implemented by the hosting activity to receive the edited item, its new quantity and the
	 * position given to the constructor.
	 */
	public interface ModifyCarryDialogListener {
        void onFinishEditDialog(ItemPedido item, int quantity, int position);
    }
}
