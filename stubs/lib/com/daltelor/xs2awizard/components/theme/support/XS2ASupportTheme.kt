// Stand-in for the bank-login wizard library (outside code that can't be had here): the colours,
// font, shapes and spacings the wizard's screens are drawn with, by position.
package com.daltelor.xs2awizard.components.theme.support

import com.daltelor.xs2awizard.components.theme.styles.ButtonStyle
import com.daltelor.xs2awizard.components.theme.styles.LogoVariation
import com.daltelor.xs2awizard.components.theme.styles.PaddingMarginConfiguration
import com.daltelor.xs2awizard.components.theme.styles.ParagraphStyle

class XS2ASupportTheme(
    val tintColor: SupportColor,
    val backgroundColor: SupportColor,
    val font: SupportFontFamily,
    val onTintColor: SupportColor,
    val inputBackgroundColor: SupportColor,
    val textColor: SupportColor,
    val inputBorderColor: SupportColor,
    val logoVariation: LogoVariation,
    val surfaceColor: SupportColor,
    val inputTextColor: SupportColor,
    val unselectedColor: SupportColor,
    val inputShape: SupportShape,
    val submitButtonStyle: ButtonStyle,
    val abortButtonStyle: ButtonStyle,
    val backButtonStyle: ButtonStyle,
    val restartButtonStyle: ButtonStyle,
    val redirectButtonStyle: ButtonStyle,
    val buttonShape: SupportShape,
    val errorParagraphStyle: ParagraphStyle,
    val infoParagraphStyle: ParagraphStyle,
    val warningParagraphStyle: ParagraphStyle,
    val paragraphShape: SupportShape,
    val paragraphPadding: PaddingMarginConfiguration,
    val paragraphMargin: PaddingMarginConfiguration,
    val dialogBackgroundColor: SupportColor,
    val selectionBackgroundColor: SupportColor,
    val checkboxColor: SupportColor,
    val selectionTextColor: SupportColor,
    val labelColor: SupportColor,
    val placeholderColor: SupportColor,
    val dividerColor: SupportColor,
    val errorColor: SupportColor,
)
