/*
 * Tests RuntimeRuleExecutor directly: choosing an implementor from a class name, caching
 * interpreters loaded from the workspace, using preview artifacts, createPredicate, and the error
 * for a missing rule. The after-each hook points the static rules workspace back at the test
 * resources, because the caching test moves it to a temporary directory.
 */
package com.ibm.websphere.personalization.rules;

import static com.ibm.websphere.personalization.TestRequests.request;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.websphere.personalization.HttpServletRequestObjectWrapper;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RuntimeRuleExecutorTest {

	@AfterEach
	void restore() {
		PersConfig.setString(PersConfig.RULES_WORKSPACE_KEY, "src/test/resources/workspace");
	}

	@Test
	void implementorByClassNameOrBuiltInFallback() throws Exception {
		// A full class name loads that class. A built-in simple name is accepted alone or after an
		// unknown package. Blank names, unknown classes, non-interpreters and abstract types each
		// fail with their own message.
		assertEquals(PostFilterActionInterpreter.class,
			RuntimeRuleExecutor.instantiateRuleImplementor(PostFilterActionInterpreter.class.getName()).getClass());
		assertEquals(PznXMLProfilerInterpreter.class, RuntimeRuleExecutor.instantiateRuleImplementor("x.PznXMLProfilerInterpreter").getClass());
		assertEquals(PznXMLEmailInterpreter.class, RuntimeRuleExecutor.instantiateRuleImplementor("PznXMLEmailInterpreter").getClass());
		assertMessage("The rule had no implementor specified", " ");
		assertMessage("The rule's implementor was not recognized: x.Nothing", "x.Nothing");
		assertMessage("The rule implementor must be a sub-class of com.ibm.websphere.personalization.rules.PznXMLInterpreter: java.lang.String", "java.lang.String");
		assertMessage("The rule implementor was an interface or abstract class or did not have a default constructor: "
			+ PznXMLInterpreter.class.getName(), PznXMLInterpreter.class.getName());
	}

	/**
	 * Checks the exact message of the PersonalizationException thrown for the given class name.
	 */
	private static void assertMessage(String message, String className) {
		assertEquals(message, assertThrows(PersonalizationException.class, () -> RuntimeRuleExecutor.instantiateRuleImplementor(className)).getMessage());
	}

	@Test
	void interpretersAreCachedButNotInPreview(@TempDir Path workspace) throws Exception {
		// ProfTier is copied as CachedRule into a fresh temporary workspace, so deleting it cannot
		// affect other tests.
		Path rules = Files.createDirectories(workspace.resolve("rules/default"));
		Path rule = rules.resolve("CachedRule.xml");
		Files.copy(Path.of("src/test/resources/workspace/rules/default/ProfTier.xml"), rule);
		PersConfig.setString(PersConfig.RULES_WORKSPACE_KEY, workspace.toString());
		RequestContext context = new RequestContext(new HttpServletRequestObjectWrapper(request(null)));
		// The second lookup returns the same instance even after the file is deleted, so the first
		// load is cached.
		PznRuleInterpreter first = RuntimeRuleExecutor.getInterpreter(null, "CachedRule", null, context, false);
		Files.delete(rule);
		assertSame(first, RuntimeRuleExecutor.getInterpreter(null, "CachedRule", null, context, false));
		// In preview mode the cache is not used, and with the file gone the lookup returns null.
		context.setPreviewMode(true);
		assertNull(RuntimeRuleExecutor.getInterpreter(null, "CachedRule", null, context, false));
	}

	@Test
	void previewArtifactsStandInForRules() throws Exception {
		// A preview request finds drafts in the pzn.previewArtifacts request attribute, a map from
		// rule name to interpreter. Here ProfTier runs the inline draft and returns Draft instead
		// of the workspace rule's result.
		RequestContext context = new RequestContext(new HttpServletRequestObjectWrapper(request(null)));
		context.setPreviewMode(true);
		PznXMLProfilerInterpreter artifact = new PznXMLProfilerInterpreter();
		artifact.init("Draft", "<rule><profilerParams><otherwiseProfilerParamsStatement profile='Draft'/></profilerParams></rule>");
		Map artifacts = new HashMap();
		artifacts.put("ProfTier", artifact);
		context.setRequestAttribute("pzn.previewArtifacts", artifacts);
		Map map = new HashMap();
		assertArrayEquals(new Object[] { "Draft" }, (Object[]) new RuntimeRuleExecutor().runRule(null, "ProfTier", map, context));
	}

	@Test
	void createPredicateReachesTheInterpreter() throws Exception {
		// createPredicate returns null both for the profiler rule and for a rule that does not
		// exist.
		assertNull(new RuntimeRuleExecutor().createPredicate("ProfTier", new HashMap()));
		assertNull(new RuntimeRuleExecutor().createPredicate("NoSuchRule", new HashMap()));
	}

	@Test
	void runningAMissingRuleFails() throws Exception {
		// runRule, unlike createPredicate, reports a missing rule with a PersonalizationException.
		RequestContext context = new RequestContext(new HttpServletRequestObjectWrapper(request(null)));
		assertEquals("The rule NoSuchRule was not found", assertThrows(PersonalizationException.class,
			() -> new RuntimeRuleExecutor().runRule(null, "NoSuchRule", new HashMap(), context)).getMessage());
	}
}
