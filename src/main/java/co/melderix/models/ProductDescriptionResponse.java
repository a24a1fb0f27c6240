package co.melderix.models;

import java.util.List;

/**
 * Response of GetProductDescriptionAPIJSON.
 */
public class ProductDescriptionResponse {
    private List<Product> products;

    public List<Product> getProducts() { return products; }
}
