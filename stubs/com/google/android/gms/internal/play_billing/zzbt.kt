// Billing stand-in: the details object of the billing service, which is not rebuilt here.
package com.google.android.gms.internal.play_billing

class zzbt
