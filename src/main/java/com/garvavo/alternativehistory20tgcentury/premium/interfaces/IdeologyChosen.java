/*
 * Callbacks for choosing an ideology type and for purchasing liberalism.
 */
package com.garvavo.alternativehistory20tgcentury.premium.interfaces;

import com.garvavo.alternativehistory20tgcentury.premium.enums.IdeologyType;

public interface IdeologyChosen {

    void ideologyChosen(IdeologyType ideologyType);

    void purchaseLiberalizm();
}
