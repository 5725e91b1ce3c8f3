package oms.mapi;

import java.io.Serializable;
import java.util.Date;

import oms.ods.plugin.outlook.datastore.contacts.OneOffEntryIdBuilder;

/**
 * An Outlook contact: one field per kind of value, and CustomProperties for the rest (the IM
 * addresses).
 */
public class OutlookContactItem extends BaseOutlookItemData {

	/**
	 * A named value that Outlook keeps with the contact.
	 */
	public static class Property implements Serializable {
		public String Name;
		public String Value;
	}

	public String EntryId;
	public String SurName;
	public String GivenName;
	public String MiddleName;
	public String DisplayName;
	public String Body;
	public String BusinessHomePage;
	public String CompanyName;
	public String JobTitle;
	public String HomeTelephoneNumber;
	public String Home2TelephoneNumber;
	public String MobileTelephoneNumber;
	public String BusinessTelephoneNumber;
	public String Business2TelephoneNumber;
	public String BusinessFaxNumber;
	public String HomeFaxNumber;
	public String PagerNumber;
	public String OtherTelephoneNumber;
	public String Email1Address;
	public String Email2Address;
	public String Email3Address;
	/** The one-off entry id of each e-mail address, as buildEmails makes them. */
	public byte[] Email1EntryId;
	public byte[] Email2EntryId;
	public byte[] Email3EntryId;
	public String IMAddress;
	public String HomeAddressStreet;
	public String HomeAddressCity;
	public String HomeAddressState;
	public String HomeAddressPostalCode;
	public String HomeAddressCountry;
	public String BusinessAddressStreet;
	public String BusinessAddressCity;
	public String BusinessAddressState;
	public String BusinessAddressPostalCode;
	public String BusinessAddressCountry;
	public String OtherAddressStreet;
	public String OtherAddressCity;
	public String OtherAddressState;
	public String OtherAddressPostalCode;
	public String OtherAddressCountry;
	public Property[] CustomProperties;
	private Date Birthday;

	@Override
	public String getId() {
		return EntryId;
	}

	@Override
	public void setId(String id) {
		EntryId = id;
	}

	/** A null date means no birthday. */
	public void setBirthday(Date birthday) {
		Birthday = birthday;
	}

	public Date getBirthdayDate() {
		return Birthday;
	}

	/**
	 * Outlook keeps each e-mail address with a one-off entry id made of the contact's display name
	 * and the address; an address without a name (or a missing address) gets none.
	 */
	public void buildEmails() {
		Email1EntryId = OneOffEntryIdBuilder.build(DisplayName, Email1Address);
		Email2EntryId = OneOffEntryIdBuilder.build(DisplayName, Email2Address);
		Email3EntryId = OneOffEntryIdBuilder.build(DisplayName, Email3Address);
	}

	@Override
	protected Comparable<?>[] comparedValues() {
		return new Comparable<?>[] { SurName, GivenName, MiddleName, DisplayName, Body,
				BusinessHomePage, CompanyName, JobTitle, HomeTelephoneNumber, Home2TelephoneNumber,
				MobileTelephoneNumber, BusinessTelephoneNumber, Business2TelephoneNumber,
				BusinessFaxNumber, HomeFaxNumber, PagerNumber, OtherTelephoneNumber, Email1Address,
				Email2Address, Email3Address, IMAddress, HomeAddressStreet, HomeAddressCity,
				HomeAddressState, HomeAddressPostalCode, HomeAddressCountry, BusinessAddressStreet,
				BusinessAddressCity, BusinessAddressState, BusinessAddressPostalCode,
				BusinessAddressCountry, OtherAddressStreet, OtherAddressCity, OtherAddressState,
				OtherAddressPostalCode, OtherAddressCountry, Birthday };
	}
}
