// Stand-in for Google Play services: the outcome of a failed connection to the services. The services
// are always there in this stand-in, so no connection fails and none is made.
package com.google.android.gms.common;

public class ConnectionResult {
}
