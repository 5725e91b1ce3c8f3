/*
 * Converts contacts both ways between ContactStruct and OutlookContactItem. Going to Outlook, each
 * phone, email and address lands in a fixed Outlook slot picked by its type code. IM entries are
 * collected in a map that becomes CustomProperties. Coming back, phones, emails, addresses and the
 * organization each become new entries, and IMs are rebuilt from CustomProperties by
 * OutlookExtendedPropertyConverter. Street, extended address and post office share one Outlook
 * street field, joined by CRLF and split on CRLF on the way back.
 */
package oms.ods.plugin.outlook.datastore.contacts;

import java.util.HashMap;
import java.util.Map;

import oms.android.vdata.card.ContactStruct;
import oms.android.vdata.card.Contacts;
import oms.android.vdata.card.items.AddrVCard;
import oms.mapi.OutlookContactItem;
import oms.ods.protocol.TextUtils;
import oms.util.StringUtil;

public final class OutlookContactConverter {
	
	/**
	 * @param odsContact : oms.android.vdata.card.ContactStruct
	 * @return the corresponding Outlook contact
	 */
	public static final OutlookContactItem convertToOutlookContact(final ContactStruct odsContact) {
		// The null checks below treat a null Outlook field as a free slot, so the first value of a
		// type is kept and later ones are dropped.
		OutlookContactItem outlookContact = new OutlookContactItem();
		// Filled only by convertIMToOutlook and turned into CustomProperties at the end, and only
		// if it is not empty.
		Map<String, String> exProps = new HashMap<String, String>();
		outlookContact.SurName = odsContact.lastName;
		outlookContact.GivenName = odsContact.firstName;
		outlookContact.DisplayName = odsContact.getName();
		outlookContact.Body = odsContact.getNotes();
		outlookContact.BusinessHomePage = odsContact.getUrl();
		outlookContact.setBirthday(odsContact.getBirthday());

		// phone: 1 home, 2 mobile, 3 work, 4 work fax, 5 home fax, 6 pager, 7 other
		if (odsContact.getPhoneList() != null) {
			// Home (1) and work (3) numbers have two slots each, the other types one, and unknown
			// types are skipped. For example, three type-1 phones put the first in
			// HomeTelephoneNumber and the second in Home2TelephoneNumber; the third is lost.
			for (ContactStruct.PhoneData phone : odsContact.getPhoneList()) {
				switch (phone.getType()) {
				case 1:
					if (outlookContact.HomeTelephoneNumber == null) {
						outlookContact.HomeTelephoneNumber = phone.getData();
					} else if (outlookContact.Home2TelephoneNumber == null) {
						outlookContact.Home2TelephoneNumber = phone.getData();
					}
					break;
				case 2:
					if (outlookContact.MobileTelephoneNumber == null) {
						outlookContact.MobileTelephoneNumber = phone.getData();
					}
					break;
				case 3:
					if (outlookContact.BusinessTelephoneNumber == null) {
						outlookContact.BusinessTelephoneNumber = phone.getData();
					} else if (outlookContact.Business2TelephoneNumber == null) {
						outlookContact.Business2TelephoneNumber = phone
								.getData();
					}
					break;
				case 4:
					if (outlookContact.BusinessFaxNumber == null) {
						outlookContact.BusinessFaxNumber = phone.getData();
					}
					break;
				case 5:
					if (outlookContact.HomeFaxNumber == null) {
						outlookContact.HomeFaxNumber = phone.getData();
					}
					break;
				case 6:
					if (outlookContact.PagerNumber == null) {
						outlookContact.PagerNumber = phone.getData();
					}
					break;
				case 7:
					if (outlookContact.OtherTelephoneNumber == null) {
						outlookContact.OtherTelephoneNumber = phone.getData();
					}
					break;
				default:
					break;
				}
			}
		}

		// contact methods: kind 1 email, 2 postal, 3 im; type 1 home, 2 work, 3 other
		if (odsContact.getContactmethodList() != null) {
			for (ContactStruct.ContactMethod cm : odsContact.getContactmethodList()) {
				switch (cm.getKind()) {
				case 1:
					// The email mapping is crossed: home (1) goes to Email2Address and work (2) to
					// Email1Address. convertFromOutlookContact reverses this, so the types survive
					// a round trip.
					switch (cm.getType()) {
					case 1:
						if (outlookContact.Email2Address == null) {
							outlookContact.Email2Address = cm.getData();
						}
						break;
					case 2:
						if (outlookContact.Email1Address == null) {
							outlookContact.Email1Address = cm.getData();
						}
						break;
					case 3:
						if (outlookContact.Email3Address == null) {
							outlookContact.Email3Address = cm.getData();
						}
						break;
					default:
						break;
					}
					break;
				case 2:
					switch (cm.getType()) {
					case 1:
						// Unlike phones and emails, addresses are not null-checked. A later
						// address of the same type overwrites the earlier one, so the last home
						// address wins.
						AddrVCard.AddrData homeAddr = AddrVCard.AddrData.parse(cm.getData());
						// Packs the three street-level parts into one CRLF-joined string; the
						// other parts map one to one.
						String homeStreet = detailAddressToOutlook(homeAddr.getStreet(),
								homeAddr.getExtendedAddress(), homeAddr.getPostOffice());
						outlookContact.HomeAddressStreet = homeStreet;
						outlookContact.HomeAddressCity = homeAddr.getLocality();
						outlookContact.HomeAddressState = homeAddr.getRegion();
						outlookContact.HomeAddressPostalCode = homeAddr.getPostalCode();
						outlookContact.HomeAddressCountry = homeAddr.getCountry();
						break;
					case 2:
						AddrVCard.AddrData businessAddr = AddrVCard.AddrData.parse(cm.getData());
						String businessStreet = detailAddressToOutlook(businessAddr.getStreet(),
								businessAddr.getExtendedAddress(), businessAddr.getPostOffice());
						outlookContact.BusinessAddressStreet = businessStreet;
						outlookContact.BusinessAddressCity = businessAddr.getLocality();
						outlookContact.BusinessAddressState = businessAddr.getRegion();
						outlookContact.BusinessAddressPostalCode = businessAddr.getPostalCode();
						outlookContact.BusinessAddressCountry = businessAddr.getCountry();
						break;
					case 3:
						AddrVCard.AddrData otherAddr = AddrVCard.AddrData.parse(cm.getData());
						String otherStreet = detailAddressToOutlook(otherAddr.getStreet(),
								otherAddr.getExtendedAddress(), otherAddr.getPostOffice());
						outlookContact.OtherAddressStreet = otherStreet;
						outlookContact.OtherAddressCity = otherAddr.getLocality();
						outlookContact.OtherAddressState = otherAddr.getRegion();
						outlookContact.OtherAddressPostalCode = otherAddr.getPostalCode();
						outlookContact.OtherAddressCountry = otherAddr.getCountry();
						break;
					default:
						break;
					}
					break;
				case 3:
					// Only IM entries whose aux data decodes to a Number protocol go on to
					// convertIMToOutlook; any other result, null included, skips the entry.
					Object obj = Contacts.ContactMethods.decodeImProtocol(cm.getAuxData());
					if (obj == null || !(obj instanceof Number)) {
						break;
					}
					int protocol = ((Number)obj).intValue();
					OutlookExtendedPropertyConverter.convertIMToOutlook(protocol, cm, exProps);
					break;
				default:
					// ignore other method;
					break;
				}
			}
		}

		// org: only the first work organization is taken
		if (odsContact.getOrganizationList() != null) {
			// Entries that are not type 1 are skipped, and the loop ends at the first type-1
			// entry, which supplies both company and title.
			for (ContactStruct.OrganizationData org : odsContact.getOrganizationList()) {
				if (org.getType() != 1) {
					continue;
				}
				if (outlookContact.CompanyName != null) {
					break;
				}
				outlookContact.CompanyName = org.getCompany();
				outlookContact.JobTitle = org.getTitle();
				break;
			}
		}

		// With no IM properties, CustomProperties is left as it is.
		if (exProps.isEmpty()) {
			return outlookContact;
		}
		// Array order follows HashMap iteration, not the order in which the IMs appeared.
		outlookContact.CustomProperties = new OutlookContactItem.Property[exProps.size()];
		int i = 0;
		for(Map.Entry<String, String> entry : exProps.entrySet()) {
			OutlookContactItem.Property prop = new OutlookContactItem.Property();
			prop.Name = entry.getKey();
			prop.Value = entry.getValue();
			outlookContact.CustomProperties[i++] = prop;
		}
		return outlookContact;
	}

	/**
	 * Joins GivenName and MiddleName, with a space only when both are non-empty. "Ann" and "Lee"
	 * give "Ann Lee", only "Lee" gives "Lee", and neither gives an empty string.
	 */
	private static final String genFirstName(OutlookContactItem outlookContact) {
		StringBuffer nameBuffer = new StringBuffer();
		if (!TextUtils.isEmpty(outlookContact.GivenName)) {
			nameBuffer.append(outlookContact.GivenName);
			if (!TextUtils.isEmpty(outlookContact.MiddleName)) {
				nameBuffer.append(" ");
			}
		}
		if (!TextUtils.isEmpty(outlookContact.MiddleName)) {
			nameBuffer.append(outlookContact.MiddleName);
		}
		return nameBuffer.toString();
	}

	/**
	 * @param outlookContact
	 * @return odsContact : oms.android.vdata.card.ContactStruct
	 */
	public static final ContactStruct convertFromOutlookContact(final OutlookContactItem outlookContact) {
		// MiddleName is folded into firstName, and convertToOutlookContact writes all of firstName
		// to GivenName, so the middle name is not split back out.
		ContactStruct odsContact = new ContactStruct();
		odsContact.lastName = outlookContact.SurName;
		odsContact.firstName = genFirstName(outlookContact);
		odsContact.setName(outlookContact.DisplayName);
		odsContact.setNotes(outlookContact.Body);
		odsContact.setUrl(outlookContact.BusinessHomePage);
		odsContact.setBirthday(outlookContact.getBirthdayDate());

		// phone
		if (null !=  outlookContact.BusinessTelephoneNumber) {
			ContactStruct.PhoneData phone = new ContactStruct.PhoneData();
			phone.setData(outlookContact.BusinessTelephoneNumber);
			phone.setType(3);
			odsContact.addPhone(phone);			
		}
		if (null != outlookContact.Business2TelephoneNumber) {
			ContactStruct.PhoneData phone = new ContactStruct.PhoneData();
			phone.setData(outlookContact.Business2TelephoneNumber);
			phone.setType(3);
			odsContact.addPhone(phone);
		}
		if (null != outlookContact.HomeTelephoneNumber) {
			ContactStruct.PhoneData phone = new ContactStruct.PhoneData();
			phone.setData(outlookContact.HomeTelephoneNumber);
			phone.setType(1);
			odsContact.addPhone(phone);	
		}
		if (null != outlookContact.Home2TelephoneNumber) {
			ContactStruct.PhoneData phone = new ContactStruct.PhoneData();
			phone.setData(outlookContact.Home2TelephoneNumber);
			phone.setType(1);
			odsContact.addPhone(phone);
		}
		if (null != outlookContact.MobileTelephoneNumber) {
			ContactStruct.PhoneData phone = new ContactStruct.PhoneData();
			phone.setData(outlookContact.MobileTelephoneNumber);
			phone.setType(2);
			odsContact.addPhone(phone);	
		}
		if (null != outlookContact.HomeFaxNumber) {
			ContactStruct.PhoneData phone = new ContactStruct.PhoneData();
			phone.setData(outlookContact.HomeFaxNumber);
			phone.setType(5);
			odsContact.addPhone(phone);
		}
		if (null != outlookContact.BusinessFaxNumber) {
			ContactStruct.PhoneData phone = new ContactStruct.PhoneData();
			phone.setData(outlookContact.BusinessFaxNumber);
			phone.setType(4);
			odsContact.addPhone(phone);
		}
		if (null != outlookContact.OtherTelephoneNumber) {
			ContactStruct.PhoneData phone = new ContactStruct.PhoneData();
			phone.setData(outlookContact.OtherTelephoneNumber);
			phone.setType(7);
			odsContact.addPhone(phone);			
		}
		if (null != outlookContact.PagerNumber) {
			ContactStruct.PhoneData phone = new ContactStruct.PhoneData();
			phone.setData(outlookContact.PagerNumber);
			phone.setType(6);
			odsContact.addPhone(phone);						
		}
		
		// email
		if (!StringUtil.isNullOrEmpty(outlookContact.Email1Address)) {
			ContactStruct.ContactMethod contactMethod = new ContactStruct.ContactMethod();
			contactMethod.setKind(1);
			contactMethod.setType(2);
			contactMethod.setData(outlookContact.Email1Address);
			odsContact.addContactmethod(contactMethod);
		}
		if (!StringUtil.isNullOrEmpty(outlookContact.Email2Address)) {
			ContactStruct.ContactMethod contactMethod = new ContactStruct.ContactMethod();
			contactMethod.setKind(1);
			contactMethod.setType(1);
			contactMethod.setData(outlookContact.Email2Address);
			odsContact.addContactmethod(contactMethod);
		}
		if (!StringUtil.isNullOrEmpty(outlookContact.Email3Address)) {
			ContactStruct.ContactMethod contactMethod = new ContactStruct.ContactMethod();
			contactMethod.setKind(1);
			contactMethod.setType(3);
			contactMethod.setData(outlookContact.Email3Address);
			odsContact.addContactmethod(contactMethod);
		}
		// im
		if (!StringUtil.isNullOrEmpty(outlookContact.IMAddress)) {
			ContactStruct.ContactMethod contactMethod = new ContactStruct.ContactMethod();
			contactMethod.setKind(3);
			
			contactMethod.setAuxData(Contacts.ContactMethods.encodePredefinedImProtocol(1));
			contactMethod.setData(outlookContact.IMAddress);
			odsContact.addContactmethod(contactMethod);
		}
		// address
		if (!StringUtil.isNullOrEmpty(outlookContact.HomeAddressCity) ||
				!StringUtil.isNullOrEmpty(outlookContact.HomeAddressPostalCode) ||
				!StringUtil.isNullOrEmpty(outlookContact.HomeAddressCountry) ||
				!StringUtil.isNullOrEmpty(outlookContact.HomeAddressState) ||
				!StringUtil.isNullOrEmpty(outlookContact.HomeAddressStreet)) {
			AddrVCard.AddrData addrData = new AddrVCard.AddrData();
			if (!StringUtil.isNullOrEmpty(outlookContact.HomeAddressCity)) {
				addrData.setLocality(outlookContact.HomeAddressCity);
			}
			if (!StringUtil.isNullOrEmpty(outlookContact.HomeAddressPostalCode)) {
				addrData.setPostalCode(outlookContact.HomeAddressPostalCode);
			}
			if (!StringUtil.isNullOrEmpty(outlookContact.HomeAddressCountry)) {
				addrData.setCountry(outlookContact.HomeAddressCountry);
			}
			if (!StringUtil.isNullOrEmpty(outlookContact.HomeAddressState)) {
				addrData.setRegion(outlookContact.HomeAddressState);
			}
			if (!StringUtil.isNullOrEmpty(outlookContact.HomeAddressStreet)) {
				// Up to three CRLF parts fill street, extended address and post office, and any
				// further parts are ignored. Trailing empty parts are already gone, so "1 Main
				// St\r\n\r\n" sets only the street. Leading empty parts stay, so "\r\nApt 2" sets
				// the street to "" and the extended address to "Apt 2".
				String[] addrStrs = detailedAddressFromOutlook(outlookContact.HomeAddressStreet);
				if (addrStrs != null) {
					if (addrStrs.length >= 1) {
						addrData.setStreet(addrStrs[0]);
					}
					if (addrStrs.length >= 2) {
						addrData.setExtendedAddress(addrStrs[1]);
					}
					if (addrStrs.length >= 3) {
						addrData.setPostOffice(addrStrs[2]);
					}
				}
			}
			ContactStruct.ContactMethod contactMethod = new ContactStruct.ContactMethod();
			contactMethod.setKind(2);
			contactMethod.setType(1);
			contactMethod.setData(addrData.toString());
			odsContact.addContactmethod(contactMethod);
		}
		// business address
		if (!StringUtil.isNullOrEmpty(outlookContact.BusinessAddressCity) ||
				!StringUtil.isNullOrEmpty(outlookContact.BusinessAddressPostalCode) ||
				!StringUtil.isNullOrEmpty(outlookContact.BusinessAddressCountry) ||
				!StringUtil.isNullOrEmpty(outlookContact.BusinessAddressState) ||
				!StringUtil.isNullOrEmpty(outlookContact.BusinessAddressStreet)) {
			AddrVCard.AddrData addrData = new AddrVCard.AddrData();
			if (!StringUtil.isNullOrEmpty(outlookContact.BusinessAddressCity)) {
				addrData.setLocality(outlookContact.BusinessAddressCity);
			}
			if (!StringUtil.isNullOrEmpty(outlookContact.BusinessAddressPostalCode)) {
				addrData.setPostalCode(outlookContact.BusinessAddressPostalCode);
			}
			if (!StringUtil.isNullOrEmpty(outlookContact.BusinessAddressCountry)) {
				addrData.setCountry(outlookContact.BusinessAddressCountry);
			}
			if (!StringUtil.isNullOrEmpty(outlookContact.BusinessAddressState)) {
				addrData.setRegion(outlookContact.BusinessAddressState);
			}
			if (!StringUtil.isNullOrEmpty(outlookContact.BusinessAddressStreet)) {
				String[] addrStrs = detailedAddressFromOutlook(outlookContact.BusinessAddressStreet);
				if (addrStrs != null) {
					if (addrStrs.length >= 1) {
						addrData.setStreet(addrStrs[0]);
					}
					if (addrStrs.length >= 2) {
						addrData.setExtendedAddress(addrStrs[1]);
					}
					if (addrStrs.length >= 3) {
						addrData.setPostOffice(addrStrs[2]);
					}
				}
			}			
			ContactStruct.ContactMethod contactMethod = new ContactStruct.ContactMethod();
			contactMethod.setKind(2);
			contactMethod.setType(2);
			contactMethod.setData(addrData.toString());
			odsContact.addContactmethod(contactMethod);
		}
		// other address
		if (!StringUtil.isNullOrEmpty(outlookContact.OtherAddressCity) ||
				!StringUtil.isNullOrEmpty(outlookContact.OtherAddressPostalCode) ||
				!StringUtil.isNullOrEmpty(outlookContact.OtherAddressCountry) ||
				!StringUtil.isNullOrEmpty(outlookContact.OtherAddressState) ||
				!StringUtil.isNullOrEmpty(outlookContact.OtherAddressStreet)) {
			AddrVCard.AddrData addrData = new AddrVCard.AddrData();
			if (!StringUtil.isNullOrEmpty(outlookContact.OtherAddressCity)) {
				addrData.setLocality(outlookContact.OtherAddressCity);
			}
			if (!StringUtil.isNullOrEmpty(outlookContact.OtherAddressPostalCode)) {
				addrData.setPostalCode(outlookContact.OtherAddressPostalCode);
			}
			if (!StringUtil.isNullOrEmpty(outlookContact.OtherAddressCountry)) {
				addrData.setCountry(outlookContact.OtherAddressCountry);
			}
			if (!StringUtil.isNullOrEmpty(outlookContact.OtherAddressState)) {
				addrData.setRegion(outlookContact.OtherAddressState);
			}
			if (!StringUtil.isNullOrEmpty(outlookContact.OtherAddressStreet)) {
				String[] addrStrs = detailedAddressFromOutlook(outlookContact.OtherAddressStreet);
				if (addrStrs != null) {
					if (addrStrs.length >= 1) {
						addrData.setStreet(addrStrs[0]);
					}
					if (addrStrs.length >= 2) {
						addrData.setExtendedAddress(addrStrs[1]);
					}
					if (addrStrs.length >= 3) {
						addrData.setPostOffice(addrStrs[2]);
					}
				}
			}			
			ContactStruct.ContactMethod contactMethod = new ContactStruct.ContactMethod();
			contactMethod.setKind(2);
			contactMethod.setType(3);
			contactMethod.setData(addrData.toString());
			odsContact.addContactmethod(contactMethod);
		}
		
		// organization
		if (!StringUtil.isNullOrEmpty(outlookContact.CompanyName) ||
				!StringUtil.isNullOrEmpty(outlookContact.JobTitle)) {
			ContactStruct.OrganizationData org = new ContactStruct.OrganizationData();
			org.setType(1);
			org.setCompany(outlookContact.CompanyName);
			org.setTitle(outlookContact.JobTitle);
			odsContact.addOrganization(org);
		}

		// im
		OutlookExtendedPropertyConverter.convertIMsFromOutlook(odsContact, outlookContact.CustomProperties);
		
		return odsContact;
	}
	
	/**
	 * Joins street, extended address and post office into one Outlook street
	 * field, separated by CRLF.
	 */
	private static String detailAddressToOutlook(String street, String detailedAddress, String postOffice) {
		// Null parts become empty text, but both separators are always written. ("1 Main St",
		// null, null) gives "1 Main St\r\n\r\n", which detailedAddressFromOutlook turns back into
		// just ["1 Main St"].
		StringBuilder outlookAddr = new StringBuilder();
		outlookAddr.append(street != null ? street : "");
		outlookAddr.append("\r\n");
		outlookAddr.append(detailedAddress != null ? detailedAddress : "");
		outlookAddr.append("\r\n");
		outlookAddr.append(postOffice != null ? postOffice : "");
		return outlookAddr.toString();
	}

	/**
	 * Uses String.split on CRLF, which drops trailing empty parts but keeps leading and inner
	 * ones. Returns null only for null input.
	 */
	private static String[] detailedAddressFromOutlook(String outlookAddr) {
		if (outlookAddr == null) {
			return null;
		}
		String[] addrStrs = outlookAddr.split("\r\n");
		return addrStrs;
	}
	
}
