/* stm32f4xx_hal_cortex.c: cortex driver of the example firmware package V1.16.0 */
#include "stm32f4xx_hal_cortex.h"
