package com.prilano.systems.model;

/**
 * Placeholder response object the tours tab creates; it carries no data.
 */
public class AttractionsListResponse {
}
