/*
 * Shows a registration form with a gender spinner and, when the submit button is tapped, checks
 * for web access, validates the typed fields through a Registration object and submits them. The
 * spinner listener and the submit handler share genderOption, which carries the chosen position
 * from one to the other. Validation errors and unsent requests are reported by toasting
 * Registration's error message.
 */
package be.renvotro.lomap2;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import be.renvotro.lomap2.Utils.Registration;

public class RegisterProjectActivity extends MySherlockActivity {

    /**
     * Spinner position of the chosen gender; 2 is both the starting value and the value used when
     * the spinner reports that nothing is selected.
     */
    private int genderOption = 2;		

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.registerprojectdialogue);
        
        Spinner spinner = (Spinner) findViewById(R.id.dregister_genderspinner);
        
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.gender_array, android.R.layout.simple_spinner_item);
        
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        spinner.setAdapter(adapter);
        
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	// The raw adapter position is stored, so what it means depends on the order of entries
        	// in gender_array.
        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) { genderOption = pos; }
        	public void onNothingSelected(AdapterView<?> parent) { genderOption = 2; }
        });
        
        ImageButton submitButton = (ImageButton) findViewById(R.id.dregister_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		
	    		// Without web access no field is read or validated; only the no-internet toast
	    		// appears.
	    		if (((MyApp)getApplication()).mWebComms.webAvailable()) {
	    			
	    			EditText namefield = (EditText) findViewById(R.id.dregister_namefield);
	        		EditText birthyearfield = (EditText) findViewById(R.id.dregister_birthyearfield);
	        		EditText homefield = (EditText) findViewById(R.id.dregister_homefield);
	        		EditText passwordfield = (EditText) findViewById(R.id.dregister_passwordfield);
	    			
	        		Registration reg = new Registration(RegisterProjectActivity.this, ((MyApp)getApplication()).mWebComms);
	        		// The four text fields go in as strings together with the spinner position
	        		// from genderOption.
	        		boolean valid = reg.validate(namefield.getText().toString(),
	        								birthyearfield.getText().toString(),
	        								genderOption,
	        								homefield.getText().toString(),
	        								passwordfield.getText().toString()
	        								);
	        		if (valid) {
	        			// The wheel starts before sending and is stopped here only when
	        			// submitProject reports that nothing was sent.
	        			startProgressWheel(reg.getSubmitMessage());
	        		    boolean sent = reg.submitProject();
	        		    if (!sent) {
	        		    	toast(reg.getErrorMessage());
	        				stopProgressWheel();

	        		    }
	        		} else {
	        			toast(reg.getErrorMessage());
	        		}
	    		
	    		} else {
	    			toast(R.string.error_no_internet);    
	    		}
	    	}
    	});

        
	}
 
}
