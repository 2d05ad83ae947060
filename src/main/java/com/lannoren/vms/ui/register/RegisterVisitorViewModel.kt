package com.lannoren.vms.ui.register

/** Limits on additional group members and on material photos. */
private const val MAX_ADDITIONAL_PERSONS = 3
private const val MAX_MATERIAL_PHOTOS = 10

/** How quickly the host search reacts while the user types, and the minimum query length that fires a search at all. */
private const val HOST_SEARCH_DEBOUNCE_MS = 350L
/**
 * A single typed character never fires a search; two or more can.
 */
private const val MIN_HOST_QUERY_LENGTH = 2
