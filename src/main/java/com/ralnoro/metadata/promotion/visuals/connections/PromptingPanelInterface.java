/*
 * Marker type that adds no members to WizardPanelInterface; SubstitutionPanelInterface extends it.
 */
package com.ralnoro.metadata.promotion.visuals.connections;

import com.ralnoro.metadata.promotion.visuals.WizardPanelInterface;

public interface PromptingPanelInterface extends WizardPanelInterface
{
    /* Marker interface */
}
