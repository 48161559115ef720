/*
 * Holds one in-app transaction as bean properties: order and product identifiers, purchase time as
 * text, an integer purchase state and the developer payload, each reached only through its getter
 * and setter.
 */
package com.welvania.fastlineagracer;

public class InAppTransactionData {

    public InAppTransactionData()
    {
        
    }

    public String getOrderIdentifier()
    {
        return _orderIdentifier;
    }

    public void setOrderIdentifier(String orderIdentifier)
    {
        _orderIdentifier = orderIdentifier;
    }

    public String getProductIdentifier()
    {
        return _productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier)
    {
        _productIdentifier = productIdentifier;
    }

    public String getPurchaseTime()
    {
        return _purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime)
    {
        _purchaseTime = purchaseTime;
    }

    public int getPurchaseState()
    {
        return _purchaseState;
    }

    public void setPurchaseState(int purchaseState)
    {
        _purchaseState = purchaseState;
    }

    public String getDeveloperPayload()
    {
        return _developerPayload;
    }

    public void setDeveloperPayload(String developerPayload)
    {
        _developerPayload = developerPayload;
    }
    
    
    private String _orderIdentifier;
    private String _productIdentifier;
    /**
     * Kept as text, so any date formatting must happen before the setter is called.
     */
    private String _purchaseTime;
    /**
     * A plain int, so its meaning depends on the numbering the caller writes.
     */
    private int _purchaseState;
    private String _developerPayload;
    
}
