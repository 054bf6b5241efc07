/*
 * Checks user-entered strings against fixed regular expressions, compiled once into one shared
 * instance. newValidator creates that instance on its first call, and getValidator returns null
 * until then. Each public check goes through validateString, which rejects null or empty input
 * before matching the whole string.
 */
package be.renvotro.lomap2.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class used for the validation of different strings
 *
 *
 */
public class Validator{
	
	private static Validator ref;
	
	private static String NAME_PATTERN = "^[A-Za-z0-9 ]+$";
	private static String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	/**
	 * Digits only: "030" passes and "-1" fails.
	 */
	private static String AGE_PATTERN = "^[0-9]+$";
	private static String GENDER_PATTERN = "^[012]$";
	private static String PLACE_PATTERN = "^[A-Za-z0-9 _-]+$";
	private static String PASSWORD_PATTERN = "^[A-Za-z0-9!*&#_]+$";
	private Pattern namePattern;
	private Pattern emailPattern;
	private Pattern agePattern;
	private Pattern genderPattern;
	private Pattern placePattern;
	private Pattern passwordPattern;
	private Matcher matcher;

	private Validator(){
		super();
		namePattern = Pattern.compile(NAME_PATTERN);
		emailPattern = Pattern.compile(EMAIL_PATTERN);
		agePattern = Pattern.compile(AGE_PATTERN);
		genderPattern = Pattern.compile(GENDER_PATTERN);
		placePattern = Pattern.compile(PLACE_PATTERN);
		passwordPattern = Pattern.compile(PASSWORD_PATTERN);
	}

	public static Validator getValidator(){
		
		return ref;
	}
	
	public static synchronized Validator newValidator(){
		
		if(ref == null)
			ref = new Validator();

		return ref;

	}
	
	private boolean validateString(String inputStr, Pattern pattern){
		
		if(inputStr == null || inputStr.length() == 0){
			return false;
		}
		return pattern.matcher(inputStr).matches();
	}
	
	public boolean validateName(String nameStr){
		
		return validateString(nameStr, namePattern);
	}
	
	public boolean validateEmail(String emailStr){
		
		return validateString(emailStr, emailPattern);
	}
	
	public boolean validateAge(String ageStr){
		
		return validateString(ageStr, agePattern);
		
	}
	
	public boolean validatePlaceName(String placeStr){
		
		return validateString(placeStr, placePattern);
	}
	
	/**
	 * Length is checked first, so "abc12" with five characters fails and "abc!23" passes. Because
	 * length is read before validateString's null check, passwordStr must be non-null.
	 */
	public boolean validatePassword(String passwordStr){
		
		if(passwordStr.length() < 6){
			return false;
		}
		return validateString(passwordStr, passwordPattern);
	}
	
}
