/*
 * Callback that receives the license end date once it has been read.
 */
package com.telvozo.sjmediamir.listeners;

import java.util.Date;

public interface IGetLicenseListener {
    void onReadLicenseEndDate(Date endDate);
}
