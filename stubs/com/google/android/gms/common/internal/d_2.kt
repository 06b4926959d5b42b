// Stand-in for a Play services marker interface.
package com.google.android.gms.common.internal

interface d_2
