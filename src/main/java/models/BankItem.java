package models;

/**
 * One bank of the Netlink bank list. toString returns the name, so an ArrayAdapter shows and
 * filters the banks by name.
 */
public final class BankItem {
    public final String name;
    public final String bankId;
    public final String defaultIfsc;

    public BankItem(String name, String bankId, String defaultIfsc) {
        this.name = name;
        this.bankId = bankId;
        this.defaultIfsc = defaultIfsc;
    }

    @Override
    public String toString() {
        return name;
    }
}
