package de.ixvinix.serverversion;

/**
 * Lists the features which should be checked for server side support.
 */
public enum Feature {
    /**
     * Each constant needs a case in ServerVersionInfoService.supports, whose switch has no default
     * and otherwise will not compile.
     */
    BATCH_VALIDATION,
    PROJECTS,
    DEPLOY_REPOSITORIES_AS_ARRAY,
    WEBSOCKETS,
    DISPLAY_ON_NULL_IN_ACTION_ATTRIBUTE,
    READ_ANCESTORS,
    USAGE_SEARCH,
}
