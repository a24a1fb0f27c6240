package co.melderix.models;

/**
 * A product description with its rate, suggested while typing an estimate line.
 */
public class Product {
    private String description;
    private String rate;

    public String getDescription() { return description; }
    public String getRate() { return rate; }
}
