package com.huahan.hhbaseutils.model;

/** Stand-in for the huahan framework's page load states (see HHLoadViewManager). */
public enum HHLoadState {
    LOADING, SUCCESS, FAILED, NODATA
}
