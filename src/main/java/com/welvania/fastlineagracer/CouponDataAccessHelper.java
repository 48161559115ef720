/*
 * Coupon queries and claiming on the CouponData table, using the same pattern as the other
 * helpers: open, run, log any exception under FLT, and close in finally. Unclaimed rows are found
 * by binding boolToString(false) against couponClaimed. claimCouponWithCode writes the literal
 * 'TRUE' when it marks a row claimed.
 */
package com.welvania.fastlineagracer;

import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSON;

public class CouponDataAccessHelper extends DataAccessHelper
{
	/**
	 * Returns the unclaimed count as a decimal string, or an empty string on error. Each row is
	 * checked again with stringToBool even though the query already filters on the claimed flag.
	 */
	public String getUnclaimedCouponsCount()
	{
		String unclaimedCouponsCountString = "";
		
		try
		{
			// Open database
			openDatabase();
			
			Cursor resultCursor = executeQuery( "SELECT * FROM CouponData WHERE couponClaimed = ?", new String[] { boolToString( false ) } );
				
			int unclaimedCouponsCount = 0;
			
			resultCursor.moveToFirst();
			if (resultCursor.getCount() > 0)
			{
				int recordsCount = resultCursor.getCount();
				for (int i = 0; i < recordsCount; i++)
				{
					boolean couponClaimed = stringToBool( resultCursor.getString( resultCursor.getColumnIndex( "couponClaimed" ) ) );
					if (!couponClaimed)
					{
						unclaimedCouponsCount++;
					}
					
					// The isLast guard keeps the cursor on the final row instead of stepping past
					// the end.
					if (!resultCursor.isLast())
					{
						resultCursor.moveToNext();
					}
				}
			}
			
			resultCursor.close();
			unclaimedCouponsCountString = Integer.toString(unclaimedCouponsCount);
		}
		catch( Exception ex )
		{
			Log.d( "FLT", ex.toString() );
		}
		finally
		{
			closeDatabase();
		}
		
		return unclaimedCouponsCountString;
	}
	
	/**
	 * Returns a JSON array of unclaimed coupons. With no rows, it returns one placeholder marked
	 * claimed, with code "" and value 0, so the caller never receives an empty array.
	 */
	public String getUnclaimedCoupons()
	{
		String unclaimedCouponsJSon = "";
		
		try
		{
			// Open database
			openDatabase();
			
			Cursor resultCursor = executeQuery( "SELECT * FROM CouponData WHERE couponClaimed = ?", new String[] { boolToString( false ) } );
				
			int unclaimedCouponsCount = 0;
			CouponData[] unclaimedCoupons;
			
			resultCursor.moveToFirst();
			if (resultCursor.getCount() > 0)
			{
				int recordsCount = resultCursor.getCount();
				for (int i = 0; i < recordsCount; i++)
				{
					boolean couponClaimed = stringToBool( resultCursor.getString( resultCursor.getColumnIndex( "couponClaimed" ) ) );
					if (!couponClaimed)
					{
						unclaimedCouponsCount++;
					}
					
					if (!resultCursor.isLast())
					{
						resultCursor.moveToNext();
					}
				}
				
				// Create array of unclaimed coupons
				if (unclaimedCouponsCount > 1)
				{
					unclaimedCoupons = new CouponData[unclaimedCouponsCount];
					for (int z = 0; z < unclaimedCoupons.length; z++)
					{
						unclaimedCoupons[z] = new CouponData();
					}
				}
				else
				{
					unclaimedCoupons = new CouponData[1];
					unclaimedCoupons[0] = new CouponData();
				}
				
				// Fill the array with unclaimed coupons, from the first row again
				resultCursor.moveToFirst();
				for (int j = 0; j < recordsCount; j++)
				{
					unclaimedCoupons[j].setCouponClaimed(stringToBool( resultCursor.getString( resultCursor.getColumnIndex( "couponClaimed" ) ) ));
					unclaimedCoupons[j].setCouponCode(resultCursor.getString( resultCursor.getColumnIndex( "couponCode" ) ) );
					unclaimedCoupons[j].setCouponFastbucksValue(resultCursor.getInt( resultCursor.getColumnIndex( "couponFastbucksValue" ) ) );
					
					if (!resultCursor.isLast())
					{
						resultCursor.moveToNext();
					}
				}
			}
			else
			{
				unclaimedCoupons = new CouponData[1];
				unclaimedCoupons[0] = new CouponData();
				unclaimedCoupons[0].setCouponClaimed(true);
				unclaimedCoupons[0].setCouponCode("");
				unclaimedCoupons[0].setCouponFastbucksValue(0);
			}
			resultCursor.close();
			
			unclaimedCouponsJSon = JSON.toJSONString(unclaimedCoupons);
		}
		catch( Exception ex )
		{
			Log.d( "FLT", ex.toString() );
		}
		finally
		{
			closeDatabase();
		}
		
		return unclaimedCouponsJSon;
	}
	
	/**
	 * Looks up a coupon by code and reads only the first matching row. If that row is unclaimed,
	 * it marks the code claimed and then adds its value to fastbucks in every PlayerData row,
	 * since the update has no WHERE. An unknown or already-claimed code changes nothing.
	 */
	public void claimCouponWithCode(String couponCode)
	{
		try
		{
			// Open database
			openDatabase();
			
			Cursor resultCursor = executeQuery( "SELECT * FROM CouponData WHERE couponCode = ?", new String[] { couponCode } );

			resultCursor.moveToFirst();
			if (resultCursor.getCount() > 0)
			{
				boolean couponClaimed = stringToBool( resultCursor.getString( resultCursor.getColumnIndex( "couponClaimed" ) ) );
				if (!couponClaimed)
				{
					// Mark coupon code as claimed
					String couponDataCommand = "UPDATE CouponData SET couponClaimed ='TRUE' WHERE couponCode = ?";
					executeCommand( couponDataCommand, new String[] { couponCode } );

					// Update PlayerData
					String playerDataCommand = "UPDATE PlayerData SET fastbucks = fastbucks + ?";
					// The value is read as a double and sent as text, so a stored 50 is bound as
					// "50.0".
					executeCommand( playerDataCommand, new String[] { Double.toString(resultCursor.getDouble( resultCursor.getColumnIndex( "couponFastbucksValue" ) ) ) } );
				}
				// else coupon already claimed, do nothing
			}
			resultCursor.close();
		}
		catch( Exception ex )
		{
			Log.d( "FLT", ex.toString() );
		}
		finally
		{
			closeDatabase();
		}
	}
}
