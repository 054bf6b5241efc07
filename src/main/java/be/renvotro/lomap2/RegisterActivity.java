/*
 * Registration form. A spinner records the chosen gender position. When the web is available, the
 * submit button reads the text fields and has a Registration validate them, then shows a progress
 * wheel while submitting. A validation failure or a false submit result is reported by toast with
 * the Registration's error message, and a false submit result also stops the wheel.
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

public class RegisterActivity extends MySherlockActivity
{
	/**
	 * Spinner position within gender_array; 2 is used until the user picks an entry and whenever
	 * nothing is selected.
	 */
	private int genderOption= 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.registerdialogue);

		Spinner spinner = (Spinner) findViewById(R.id.dregister_genderspinner);		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.gender_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);	

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {		
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				genderOption= pos;
			}
			public void onNothingSelected(AdapterView<?> parent) { 
				genderOption= 2; } 
		});
		
		ImageButton submitButton= (ImageButton) findViewById(R.id.dregister_submit);
		submitButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {		
				// Without network the fields are not read; only the no-internet toast appears.
				if (((MyApp)getApplication()).mWebComms.webAvailable()) 
				{			
					EditText namefield= (EditText) findViewById(R.id.dregister_namefield);
					EditText emailfield= (EditText) findViewById(R.id.dregister_emailfield);
					EditText birthyearfield= (EditText) findViewById(R.id.dregister_birthyearfield);
					EditText homefield= (EditText) findViewById(R.id.dregister_homefield);
					EditText passwordfield= (EditText) findViewById(R.id.dregister_passwordfield);
					EditText passwordfieldtwo= (EditText) findViewById(R.id.dregister_passwordfieldtwo);
					
					Registration reg= new Registration(RegisterActivity.this, ((MyApp)getApplication()).mWebComms);
					
					// The birth year goes to validate as raw text along with both password
					// entries, so all checks on the input happen inside Registration.
					if (reg.validate(namefield.getText().toString(), emailfield.getText().toString(), birthyearfield.getText().toString(),
							genderOption, homefield.getText().toString(), passwordfield.getText().toString(), passwordfieldtwo.getText().toString())) {
						startProgressWheel(reg.getSubmitMessage());
						// On a true result the wheel stays up; this handler stops it only when
						// submit returns false.
						if (!reg.submit()) {
							toast(reg.getErrorMessage());
							stopProgressWheel();
						}
					}
					else {
						toast(reg.getErrorMessage());
					}					
				}
				else {
					toast(R.string.error_no_internet);
				}
			}
		});
	}
}
