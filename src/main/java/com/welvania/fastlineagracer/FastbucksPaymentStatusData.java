/*
 * Plain bean holding one product's payment-in-progress flag and product identifier; fastjson fills
 * it from JSON and serialises it through these getters and setters.
 */
package com.welvania.fastlineagracer;

public class FastbucksPaymentStatusData {
    
    private boolean _paymentInProgress;
    private String _productIdentifier;
    
    public FastbucksPaymentStatusData()
    {
    }
    
    public boolean getPaymentInProgress()
    {
        return _paymentInProgress;
    }

    public void setPaymentInProgress(boolean paymentInProgress)
    {
        _paymentInProgress = paymentInProgress;
    }
    
    public String getProductIdentifier()
    {
        return _productIdentifier;
    }

    public void setProductIdentifier(String productIdentifier)
    {
        _productIdentifier = productIdentifier;
    }
        
}
