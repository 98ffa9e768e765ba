// Stand-in for the Alipay SDK's data report result (not the SDK, not part of the app): the fields the
// app sets.
package com.alipay.tscenter.biz.rpc.report.general.model;

public class DataReportResult {
    public boolean success;
    public String resultCode;
}
