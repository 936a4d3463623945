package com.example.goingnuclear.reactor;

/** What the reactor is doing, as the goggles show it; severity 0 is normal, 1 a warning, 2 danger. */
public enum ReactorState {
    /**
     * Constants are ordered by name().toLowerCase(); renaming any constant changes its lang key
     * below.
     */
    MELTDOWN(2), COLD(0), FUEL_DAMAGE(2), OVERHEATED(1), POWER(0), CRITICAL(0), HEATING(0);

    private final int severity;

    ReactorState(int severity) {
        this.severity = severity;
    }

    public String langKey() {
        // Example: FUEL_DAMAGE gives "reactor.goingnuclear.state.fuel_damage".
        return "reactor.goingnuclear.state." + name().toLowerCase();
    }

    public int severity() {
        return severity;
    }
}
