/*
 * A bean for one coupon row. fastjson serializes it through its getters for getUnclaimedCoupons,
 * while couponClaimed is stored in the table as text converted by boolToString and stringToBool.
 */
package com.welvania.fastlineagracer;

public class CouponData
{
	private boolean _couponClaimed;
	private String  _couponCode;
	private int 	_couponFastbucksValue;

	public boolean getCouponClaimed()
	{
		return _couponClaimed;
	}

	public void setCouponClaimed( boolean couponClaimed )
	{
		_couponClaimed = couponClaimed;
	}

	public int getCouponFastbucksValue()
	{
		return _couponFastbucksValue;
	}

	public void setCouponFastbucksValue( int couponFastbucksValue )
	{
		_couponFastbucksValue = couponFastbucksValue;
	}

	public String getCouponCode()
	{
		return _couponCode;
	}

	public void setCouponCode( String couponCode )
	{
		_couponCode = couponCode;
	}
}
