package co.melderix;

/**
 * Holds the binding-resource ids; _all is 0, the id that stands for every bindable property.
 */
public class BR {
  public static final int _all = 0;
}
