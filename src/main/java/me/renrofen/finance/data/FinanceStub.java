/*
 * Declares an empty public class with no fields or methods.
 */
package me.renrofen.finance.data;

public class FinanceStub {
}
