// Stand-in for the barcode scanner fragment library: receives what the scanner read.
package com.abhi.barcode.frag.libv2;

public interface IScanResultHandler {
    void scanResult(ScanResult result);
}
