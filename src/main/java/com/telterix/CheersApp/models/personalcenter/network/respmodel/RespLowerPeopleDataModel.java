/*
 * One row of the lower-people data that LowerPeopleAdapter reads, made of a name, a phone number
 * and two counts.
 */
package com.telterix.CheersApp.models.personalcenter.network.respmodel;

public class RespLowerPeopleDataModel {
	private String recommender_name;
	private String phone_no;
	/**
	 * The counts are held as strings and never parsed here. The adapter shows 0 for a null or
	 * empty count and a placeholder for an empty name.
	 */
	private String subcount;
	private String customercount;

	public String getRecommender_name() {
		return recommender_name;
	}

	public void setRecommender_name(String recommender_name) {
		this.recommender_name = recommender_name;
	}

	public String getPhone_no() {
		return phone_no;
	}

	public void setPhone_no(String phone_no) {
		this.phone_no = phone_no;
	}

	public String getSubcount() {
		return subcount;
	}

	public void setSubcount(String subcount) {
		this.subcount = subcount;
	}

	public String getCustomercount() {
		return customercount;
	}

	public void setCustomercount(String customercount) {
		this.customercount = customercount;
	}

}
