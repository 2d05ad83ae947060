package com.lannoren.vms.data.repository

/**
 * One shared constant so every use spells the residence type identically.
 */
const val HOSTELLER_RESIDENCE_TYPE = "hosteller"
