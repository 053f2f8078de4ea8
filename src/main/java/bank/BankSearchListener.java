package bank;

/**
 * A screen that searches banks by name in a list that {@link BankListTask} loads.
 */
public interface BankSearchListener {
}
