package app.transfer.fragment.listener;

/**
 * Told by a list adapter how the selection of its items stands after the user ticked or unticked one.
 */
public interface SelectionListener {
    void onAllSelected();

    void onNotAllSelected();

    void onNoneSelected();

    void onSelectionChanged();
}
