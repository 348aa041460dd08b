package com.daldetor.prestashop.utils;

import java.math.BigDecimal;

public class Utils {

	private static final String EURO = "€";
	public static final String UNIDAD = " u.";

	/**
	 * This method recieves a float number and returns a string with the name of
	 * the currency.
	 * 
	 * @param cant
	 *            Float that represents the amount as float.
	 * @param currency
	 *            String representation of currency.
	 * @return String representation of the float plus the corresponding currency
	 *         attached to it.
	 */
	public static String setPrice(float cant, String currency) {

		// A null currency falls back to the euro sign, e.g. setPrice(2.5f, null) gives "2.5€".
		if (currency == null)
			return cant + EURO;
		else
			return cant + currency;
	}

	/**
	 * This method recieves a float number and maleates the quantity.
	 * 
	 * @param cant
	 *            Float that represents the amount.
	 * @param price
	 *            Float that represents the amount as float.
	 * @return the result of the calculatoin as a string.
	 */
	public static String calculateTotalPrice(float cant, float price, String currency) {

		String result = "";
		// Decimal multiplication is used, so 3 × 1.1 gives "3.3€" rather than float
		// noise.
		float total = new BigDecimal(Float.toString(cant)).multiply(new BigDecimal(Float.toString(price))).floatValue();
		if (currency == null)
			result = total + EURO;
		else
			result = total + currency;

		return String.valueOf(result);

	}
}
