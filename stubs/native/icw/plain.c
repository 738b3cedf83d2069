/*
 * Stand-in for the cry wakeup engine library (libicw) of the speech SDK's plain copy
 * (com.solnetor.yd.icw.Icw), which can't be had; the engine is icw.h here.
 */
#define ICW(name) Java_com_solnetor_yd_icw_Icw_##name
#include "icw.h"
