// Stand-in for the WeChat open SDK's response base class (billing stand-in: no response is ever
// delivered, so no payment is ever reported).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
}
