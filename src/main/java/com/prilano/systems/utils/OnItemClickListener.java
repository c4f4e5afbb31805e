/*
 * Single-method callback given a tapped item's position, so lambdas fit it.
 */
package com.prilano.systems.utils;

public interface OnItemClickListener {
    void onItemClicked(int position);
}
