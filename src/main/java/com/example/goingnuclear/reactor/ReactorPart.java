package com.example.goingnuclear.reactor;

/** Marks the blocks a reactor is built of; the controller's scan flood-fills through them. */
public interface ReactorPart {
}
