/*
 * Holds an Address together with an int card type drawn from the three constants 1, 2 and 3. The
 * address is fixed at construction, while setNameCardType can change the type later.
 */
package com.nhn.pwe.android.mail.core.list.search.model;

import com.nhn.pwe.android.mail.core.common.model.Address;

public class NameCard {

	public static int NAMECARD_TYPE_FROM_ADDRESS = 1;
	public static int NAMECARD_TYPE_TO_ADDRESS = 2;
	public static int NAMECARD_TYPE_FROM_TO_ADDRESS = 3;
	
	private Address address;
	private int nameCardType;
	
	public NameCard(Address address, int nameCardType) {
		this.address = address;
		this.nameCardType = nameCardType;
	}

	public Address getAddress() {
		return address;
	}

	public int getNamecardType() {
		return nameCardType;
	}

    public void setNameCardType(int nameCardType) {
        this.nameCardType = nameCardType;
    }
}
