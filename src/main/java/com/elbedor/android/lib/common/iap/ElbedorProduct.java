/*
 * It has one constant, PRO, which ElbedorIAPHandler.getSku maps to the Play plus id.
 */
package com.elbedor.android.lib.common.iap;

/**
 * The purchasable products; PRO is the full unlock.
 */
public enum ElbedorProduct {
    PRO
}
