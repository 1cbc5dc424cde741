/*
 * Loads a CSRFGuardConfig from an IData, installs it in the CSRFGuardJS singleton, checks which
 * paths need a token check or a token insertion and which user agents are let through, and then
 * resets the guard, which also changes the shared config object.
 */
package com.wm.security.csrf;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import org.junit.jupiter.api.Test;

/** K6 CSRF guard policy. */
class CSRFGuardJSTest {

	@Test
	void policyDecidesWhereTokensAreCheckedAndInserted() {
		IData in = IDataFactory.create();
		IDataUtil.put(in.getCursor(), "isEnabled", "true");
		// The blank line and the spaces around the second entry are dropped, and the entries are
		// joined with \n, as the check below shows.
		IDataUtil.put(in.getCursor(), "unprotectedURLs", "invoke/pub.*\r\n\r\n  WmPublic/x.dsp ");
		IDataUtil.put(in.getCursor(), "landingPages", "home.dsp");
		IDataUtil.put(in.getCursor(), "excludedUserAgents", "curl*");
		IDataUtil.put(in.getCursor(), "denialAction", "redirect");
		CSRFGuardConfig cfg = new CSRFGuardConfig();
		cfg.setIData(in);
		// The denial action is read back in upper case.
		assertEquals("REDIRECT", cfg.getActionToPerform());
		assertEquals("invoke/pub.*\nWmPublic/x.dsp", IDataUtil.getString(cfg.getIData().getCursor(), "unprotectedURLs"));

		CSRFGuardJS.initialize();
		CSRFGuardJS guard = CSRFGuardJS.getInstance();
		guard.setCSRFGuardConfig(cfg);
		assertTrue(guard.isCSRFGuardEnabled());
		assertTrue(guard.needToCheckToken("invoke/wm.server.admin:shutdown"));
		// Matching ignores case: INVOKE/PUB.flow matches invoke/pub.* and wmpublic/X.dsp matches
		// WmPublic/x.dsp.
		assertFalse(guard.needToCheckToken("INVOKE/PUB.flow:debugLog"));
		assertFalse(guard.needToCheckToken("wmpublic/X.dsp"));
		// An unlisted path such as WmRoot/index.dsp is not checked, and neither is an empty path.
		assertFalse(guard.needToCheckToken("WmRoot/index.dsp"));
		assertFalse(guard.needToCheckToken(""));
		assertTrue(guard.needToInsertToken("home.dsp"));
		assertFalse(guard.needToInsertToken("invoke/pub.x:y"));
		// Agents matching curl* are allowed, and all others are not.
		assertTrue(guard.isAgentAllowed("curl/8.0"));
		assertFalse(guard.isAgentAllowed("Mozilla/5.0"));

		assertTrue(guard.isCSRFGuardConfigured());
		guard.resetCSRFConfig();
		assertFalse(guard.isCSRFGuardConfigured());
		// The reset also sets the same config object's action to ERROR.
		assertEquals("ERROR", cfg.getActionToPerform());
	}
}
