package com.lorlelin.raxa.common.license.annotation;

import com.lorlelin.raxa.common.license.LicenseManager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for methods that require a license
 * for specific modules.
 */
@Target( { ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface License {

    /**
     * @return array of modules
     */
    LicenseManager.RaxaModule[] modules();
}
