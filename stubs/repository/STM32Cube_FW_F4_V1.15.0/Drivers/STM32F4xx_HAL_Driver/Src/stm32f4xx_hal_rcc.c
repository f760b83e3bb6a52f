/* stm32f4xx_hal_rcc.c: rcc driver of the example firmware package V1.15.0 */
#include "stm32f4xx_hal_rcc.h"
