package com.belratix.app.model;

import java.util.List;

/**
 * Serves seated avatars from the counters: each order takes one unit off a counter and puts the
 * dish on the table until the table is cleaned.
 */
public class Waiter {
    private static Waiter instance;

    public static Waiter instance() {
        if (instance == null) {
            instance = new Waiter();
        }
        return instance;
    }

    public boolean canServeCustomer() {
        return !BoardManager.instance().nonEmptyCounters().isEmpty();
    }

    /**
     * Takes one unit from a random non-empty counter onto the table; null when every counter is
     * empty.
     */
    public Item orderFood(Cell table) {
        List<Cell> counters = BoardManager.instance().nonEmptyCounters();
        if (counters.isEmpty() || table == null) {
            return null;
        }
        // Math.random is below 1, so the index stays within 0 to size - 1.
        Cell counter = counters.get((int) (Math.random() * counters.size()));
        // Read before the update takes the counter's unit.
        Item dish = counter.getSecondaryItem();
        // The counter loses one unit; when the update fails, nothing reaches the table.
        if (!BoardManager.instance().updateCounter(counter, counter.getState() - 1)) {
            return null;
        }
        table.secondaryItemId = dish.id;
        table.refreshView();
        return dish;
    }

    /**
     * Takes the dish off the table and clears its dirty flag.
     */
    public void cleanup(Cell table) {
        if (table == null) {
            return;
        }
        table.secondaryItemId = 0;
        // Only the dirty bit is cleared; other flags stay.
        table.flags &= ~Cell.CELL_FLAG_DIRTY;
        table.refreshView();
    }
}
