package com.lannoren.vms.ui.register

/** Identifies which photo field a picked image is meant to populate. */
internal enum class PhotoTarget { VISITOR, VEHICLE, MATERIAL }
