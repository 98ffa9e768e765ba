// Stand-in for the Alipay SDK's data report request (not the SDK, not part of the app): the app only
// passes it through.
package com.alipay.tscenter.biz.rpc.report.general.model;

public class DataReportRequest {
}
