package co.melderix.models;

import java.io.Serializable;

/**
 * One line of an estimate. Serializable because the list travels to PreviewEstimate as an extra;
 * it is also sent as the quotation's lineItems.
 */
public class EstimateItem implements Serializable {
    private String slNo;
    private String desc;
    private String qty;
    private String rate;
    private String amount;
    private String tax;
    private boolean descEmpty;
    private boolean qtyEmpty;
    private boolean rateEmpty;

    public String getSlNo() { return slNo; }
    public void setSlNo(String slNo) { this.slNo = slNo; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getQty() { return qty; }
    public void setQty(String qty) { this.qty = qty; }
    public String getRate() { return rate; }
    public void setRate(String rate) { this.rate = rate; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public void setTax(String tax) { this.tax = tax; }
    public boolean isDescEmpty() { return descEmpty; }
    public void setDescEmpty(boolean descEmpty) { this.descEmpty = descEmpty; }
    public boolean isQtyEmpty() { return qtyEmpty; }
    public void setQtyEmpty(boolean qtyEmpty) { this.qtyEmpty = qtyEmpty; }
    public boolean isRateEmpty() { return rateEmpty; }
    public void setRateEmpty(boolean rateEmpty) { this.rateEmpty = rateEmpty; }
}
