/*
 * Picks the mobile connector categories to show: the config's entries whose id is one of the four
 * known ids, or else a fixed default list of those four.
 */
package com.example.asnapp.ui.components

import com.example.asnapp.data.MobileAppConfig
import com.example.asnapp.data.MobileConnectorCategory

val knownMobileConnectorIds = setOf("skills", "resources", "knowledge", "interests")

fun mobileConnectorCategories(config: MobileAppConfig?): List<MobileConnectorCategory> {
    return config?.connectorCategories
        ?.filter { it.id in knownMobileConnectorIds }
        ?.takeIf { it.isNotEmpty() }
        ?: defaultMobileConnectorCategories()
}

private fun defaultMobileConnectorCategories() = listOf(
    MobileConnectorCategory("skills", "Skills", "/skills", "star.fill", true),
    MobileConnectorCategory("resources", "Resources", "/resources", "shippingbox.fill", true),
    MobileConnectorCategory("knowledge", "Knowledge", "/knowledge", "book.fill", true),
    MobileConnectorCategory("interests", "Interests", "/interests", "heart.fill", true),
)
