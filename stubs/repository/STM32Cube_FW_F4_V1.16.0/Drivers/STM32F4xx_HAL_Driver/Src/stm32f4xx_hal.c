/* stm32f4xx_hal.c: HAL core of the example firmware package V1.16.0 */
#include "stm32f4xx_hal.h"
