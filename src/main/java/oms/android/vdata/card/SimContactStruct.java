/*
 * Holds a SIM contact as two public, mutable name and number strings.
 */
package oms.android.vdata.card;

public class SimContactStruct {
	public String name;
	public String number;
}
