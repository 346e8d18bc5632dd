// Stand-in for HeyTap (OPPO) Push's CompatibleDataMessageCallbackService: the older message service, same calls.
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
