/*
 * Empty public class with no fields, methods or declared supertype.
 */
package co.melderix.adapters;

public class PlaceAutocompleteAdapter
        {
        }
