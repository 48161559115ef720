/*
 * Reads and writes the FastbucksPaymentStatusData table through the inherited open/query/close
 * cycle and exchanges the rows with callers as JSON strings built by fastjson. Each call opens the
 * database and closes it again in finally, and every error is logged rather than thrown.
 */
package com.welvania.fastlineagracer;

import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSON;

public class FastbucksPaymentStatusDataAccessHelper extends DataAccessHelper {
    
    /**
     * Returns a JSON array with one object per row, or an empty string when the table has no rows
     * or any step fails.
     */
    public String getFastbucksPaymentStatus()
    {
        String fastbucksPaymentStatusJSon = "";
         
        try 
        {
            openDatabase();
            String query = "SELECT * FROM FastbucksPaymentStatusData";
            Cursor resultCursor = executeQuery(query, new String[0]);
            resultCursor.moveToFirst();
            if (resultCursor.getCount() > 0) 
            {
                int count = resultCursor.getCount();
                FastbucksPaymentStatusData[] fastbucksPaymentStatusData = new FastbucksPaymentStatusData[count];
                for (int i = 0; i < count; i++)
                {
                    fastbucksPaymentStatusData[i] = new FastbucksPaymentStatusData();
                    // The flag is stored as text, so anything other than TRUE in any case becomes
                    // false.
                    fastbucksPaymentStatusData[i].setPaymentInProgress(stringToBool(resultCursor.getString(resultCursor.getColumnIndex("paymentInProgress"))));
                    fastbucksPaymentStatusData[i].setProductIdentifier(resultCursor.getString(resultCursor.getColumnIndex("productIdentifier")));
                    resultCursor.moveToNext();
                }
                fastbucksPaymentStatusJSon = JSON.toJSONString(fastbucksPaymentStatusData);                
            }
            resultCursor.close();
        }
        catch (Exception e)
        {
        	Log.d("FLT", e.toString());
        }
        finally
        {
            closeDatabase();
        }
     
        return fastbucksPaymentStatusJSon;
    }
    
    /**
     * Expects a JSON object whose keys match the bean properties paymentInProgress and
     * productIdentifier; if no row matches the product identifier, the UPDATE changes nothing and
     * no error is reported.
     */
    public void updateFastbucksPaymentStatusForProduct(String fastbucksPaymentStatusJSon)
    {
        try {
            openDatabase();
            FastbucksPaymentStatusData fastBucksPaymentStatusData = JSON.parseObject(fastbucksPaymentStatusJSon, FastbucksPaymentStatusData.class);
            String query = "UPDATE FastbucksPaymentStatusData SET paymentInProgress = ? WHERE productIdentifier = ?";             
            
            executeCommand(query, new String[] { boolToString(fastBucksPaymentStatusData.getPaymentInProgress()),
                    fastBucksPaymentStatusData.getProductIdentifier() });
        }
        catch (Exception e)
        {
            Log.d("FLT", e.toString());
        }
        finally
        {
            closeDatabase();
        }
    }

}
