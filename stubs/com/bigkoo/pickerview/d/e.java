package com.bigkoo.pickerview.d;

import java.util.Date;

/** Stand-in for the picker library's (not served) listener: the date as the wheels turn. */
public interface e {

    void a(Date date);
}
